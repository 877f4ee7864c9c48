package com.intel.context.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

/**
 * This is an abstract class that must be inherited by all those
 * Android services that want to act as context sources. 
 * It provides the reference callbacks that are needed by the Context Sources
 * to communicate with the Context Engine and with the other Context Providers
 * in other applications. 
 */

public abstract class SourceAccessService extends Service {

	/**
	 * Set by ConnectionThread; stays null when onBind got no token.
	 */
	Accessor accessor;
	// The mBinder object is designed to avoid any interaction with external 
	// elements but the Context Engine
    private final IBinder mBinder = new Binder();
    
    /**
     * Taken once from the first bind's "token.unique" extra and used to register the source.
     */
    String tokenUnique;
    SourceAccess sa;
    
    /**
     * This method is called when the Source has been properly binded to the
     * Context Engine. This causes the push of the Source to the CFW its creation
     * of the Source in the engine and the assigning of  SourceEngineAccess interface
     * to make it able to communicate with the CFW
     * @param sourceAccess The low level access engine for the Source
     */
    public abstract void init(SourceEngineAccess sourceAccess);
    
	/**
	 * Activation callback. Will be called each time a Context Source needs to
	 * publish context or maintain subscriptions based on the specified
	 * subscription tuplet.
	 * 
	 * @param ctxDescriptor
	 *            A Subscription Tuplet containing the information of the
	 *            subscription as specified in a DataSetDescriptor.
	 * @param brokerCmd
	 *            The DataSetIdent that determines if the Broker is requesting a
	 *            subscription, that the source needs to publish.
	 * @param publishCmd
	 *            The SourcePublisher to which the
	 *            {@link com.intel.context.broker.SourceCallback#pushNewValues(com.intel.context.datamodel.ContextDataSet)}
	 *            Callbacks must be directed to.
	 * @return <b><code>true</code></b> if subscription was successful,
	 *         <b><code>false</code></b> otherwise
	 * @throws CFException
	 *             Thrown when the Broker does not behave well.
	 */
	public abstract boolean activateContext(SubscriptionTuplet ctxDescriptor,
			DataSetIdent brokerCmd, SourcePublisher publishCmd) throws CFException ;
	
	/**
	 * Deactivation callback. Will be called each time a Source context or maintain subscriptions based on the specified
	 * subscription tuplet.
	 * 
	 * @param publishCmd
	 *            The DataSetIdent identifying the subscription to deactivate.
	 * @return <b><code>true</code></b> if subscription was successful,
	 *         <b><code>false</code></b> otherwise
	 * @throws CFException
	 *             Thrown when the Broker does not behave well.
	 */
	public abstract boolean deactivateContext(DataSetIdent publishCmd) throws CFException ;
	
    public abstract void updateContext();
    
    /**
     * Lifecycle callbacks are final so subclasses cannot override them; each only logs and calls
     * super.
     */
    @Override
    public final void onCreate() {
		Log.e("SOURCE", "onCreate() method called");
    	super.onCreate();
	}
	
    @Override
    public final void onLowMemory() {
		Log.e("SOURCE", "onLowMemory() method called");
    	super.onLowMemory();
	}
    
    boolean inited = false;
    
    @Override
    public final void onRebind(Intent intent) {
		Log.e(
				"SOURCE", "onRebind(intent) method called");
        super.onRebind(intent);
	}
    
    @Override
    public final void onStart(Intent intent,int startId) {
		Log.e("SOURCE", "onStart(Intent intent, int startId) method called");
		super.onStart(intent, startId);
	}
    
    @Override
    public final boolean onUnbind(Intent intent) {
		Log.e("SOURCE", "onUnbind(Intent intent) method called");
        return super.onUnbind(intent);
	}
    
    @Override
    public final void onDestroy() {
    	// accessor only exists once a token was received in onBind
    	if (accessor != null) {
    		accessor.disconnect();
    	}
    	accessor=null;
		Log.e("SOURCE", "onDestroy() method called");
        super.onDestroy();
	}
    
    @Override
    public final IBinder onBind(final Intent intent) {
    	Log.e("SOURCE", "onBind(Intent intent) method called");    	
		// Only the first onBind does any work; later binds, even with a different token, just get
		// mBinder.
		synchronized(this) {
			if (inited) return mBinder;
			inited = true;
		}
		// Missing extras or a missing token leave the service bound with no Accessor and no
		// registration.
		tokenUnique = intent.getExtras() == null ? null : (String)intent.getExtras().get("token.unique");
		if(tokenUnique == null)
			return mBinder;
		Log.e("SOURCE", "The unique token is!!:" + tokenUnique);
		// The application Context outlives this service, which the Accessor's binding relies on.
		ConnectionThread ct = new ConnectionThread(this.getApplicationContext()); 
		Log.e("SOURCE", "Source connection thread just started");
		// sa must exist before ct.start(), since run() registers it.
		sa = new SourceAccess(this);
    	ct.start();
    	
        return mBinder;
    }
    
    /**
     * Always returns true.
     */
    public final boolean FinalizeSource() {
    		Log.e("SOURCE", "FinalizeSource() was called!");    	
        return true;
    }
    
    private class ConnectionThread extends Thread {
    	Context cs;
		public ConnectionThread(Context ct) {
			cs = ct;
		}
		
		@Override
		public void run(){
			Log.e("SOURCE", "New accessor created");
			// Runs off the main thread because Accessor getters throw on the UI thread, where
			// onBind is called; getPublisherInterface may block up to the 5000 ms timeout.
			try {
				accessor = new Accessor(cs);
				accessor.getPublisherInterface().RegisterContextSource(tokenUnique,sa);				
			} catch (CFException e1) {
				Log.e("SOURCE", "Error registering the Context Source");
				e1.printStackTrace();
			}
		}
	}
    
}
