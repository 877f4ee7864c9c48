package com.intel.context.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

/**
 * This is the general entry point for interface retrieval. Each interface
 * represents a different capability:
 * <ul>
 * <li>Retrieving contextual information
 * <li>Providing contextual information
 * <li>Subscribing to context changes
 * <li>Controlling what context information is available from specific sources
 * </ul>
 * The Accessor needs to be configured with a Context object, pointing to the
 * current component or service. Internally, it will use it to establish a
 * connection to CFW.
 */
public class Accessor {
	// Prefs
	public static final String PREFS_NAME = "CACPreferences"; // shared prefs
	// location

	// ERROR CONSTANTS
	public static final int CAC_NON_ERROR = 0; // no exception
	/**
	 * Read from the service's shared preferences under "status" and sent as the "ServiceError"
	 * broadcast extra.
	 */
	public static final int CACSERVICE_CRASH = 1; // The CACService has crashed

	// BROADCAST CONSTANTS
	public static String CAC_SERVICE_DISCONECTED = "com.intel.context.service.SERVICE_DICONNECTED"; // Broadcast
	// CACService
	// has
	// disconnected

	// Constants
	private static final String SERVICE_INTENT = "com.intel.context.service.CACService";

	/**
	 * Also the monitor for the wait/notify handshake between onServiceConnected and the interface
	 * getters.
	 */
	private ContextServiceConnection connection = null;
	private Context context = null;
	private boolean mIsBound;
	private boolean connected = false;
	/**
	 * Milliseconds each interface getter waits for the connection before throwing.
	 */
	private int timeout = 5000;
	private int serviceError = CAC_NON_ERROR; // 0 : no errors, 1: CACServiCe
	// crash

	/**
	 * Internal class used by the accessor to bind to the CAC Service
	 * in the background
	 */
	private class ConnectionThread extends Thread {
		/**
		 * Binding starts here, so the constructor returns before the service has connected; the
		 * getters wait for it.
		 */
		@Override
		public void run() {
			doBindService();
		}
	}

	private Context serviceContext = null;

	/**
	 * Description: Constructor for the Accessor. It creates a new
	 * service connection ({@link com.intel.context.service.Accessor.ContextServiceConnection ContextServiceConnection})
	 * used for retrieving the CAService and binding an application to it. so It
	 * provides an Accessor object to the Application that will do the Binding of
	 * the Application to the CAService.
	 * 
	 * @param context
	 *          : get the Application Context in order to bind the CAService
	 * @throws CFException
	 *           : throws an Exception if the Context is not valid (Null)
	 */
	public Accessor(Context context) throws CFException {
		// Rejected up front, since every later bind, broadcast and preference read goes through
		// this Context.
		if (context == null) {
			throw new CFException("Parameter 'context' was incorrect",
					CFException.Source.CFERROR_SRC_INTERFACE,
					CFException.ErrorCode.CFERROR_INVALID_PARAM);
		}
		this.context = context;
		// Create Thread to bind service
		ConnectionThread ct = new ConnectionThread();
		// Must be assigned before ct.start(), because doBindService passes it to bindService.
		connection = new ContextServiceConnection();

		// Start thread to bind service
		ct.start();
	}

	/**
	 * Description: Initialize the serviceError variable by getting the
	 * ServiceError from the preferences if the CACService has crashed
	 * 
	 * @return none
	 */
	private void getServiceError() {
		// Reads the status the service stored in its own shared preferences; on
		// NameNotFoundException serviceError keeps its previous value.
		try {
			serviceContext = context.createPackageContext(
					"com.intel.context.service", 0);
			SharedPreferences prefs = serviceContext.getSharedPreferences(
					PREFS_NAME, Context.MODE_PRIVATE); // shared location
			serviceError = prefs.getInt("status", CAC_NON_ERROR);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("CAC - Accessor",
					"Data not shared" + e.toString());
		}
	}

	/**
	 * Description: Proceed to the binding of the CACservice to the service
	 * that created initially the Accessor
	 */
	public void doBindService() {

		Log.i("Accessor - CAC", "CACService Bounded");
		Intent i = new Intent(SERVICE_INTENT);
		i.setPackage("com.intel.context.service");
		context.bindService(i, connection, Context.BIND_AUTO_CREATE);
		// Set whatever bindService returns, so a later doUnbindService always attempts an unbind.
		mIsBound = true;
	}

	/**
	 * Description: Unbinds the CAService
	 * 
	 * @return none
	 */
	private void doUnbindService() {
		// Guard makes repeat calls harmless: both onServiceDisconnected and disconnect() reach
		// here.
		if (mIsBound) {
			context.unbindService(connection);
			mIsBound = false;
			Log.i("Accessor - CAC", "CACService UnBounded");
		}
	}

	/**
	 * Send a broadcast that the Accessor can listen to.
	 * 
	 * @param broadcast
	 *          - String representing the action of the broadcast, e.g.
	 *          Accessor.CAC_SERVICE_DISCONECTED
	 */
	public void sendBroadcast(String broadcast) {
		Log.i("Accessor - CAC", "sendBroadcast");
		Intent intent = new Intent(broadcast);
		// Carries the code last read by getServiceError, or 0 when none was recorded.
		intent.putExtra("ServiceError", serviceError);
		context.sendBroadcast(intent);
	}

	/**
	 * Internal class used for processing the information received from the
	 * Android service about the binding with the CACService
	 */
	private class ContextServiceConnection implements ServiceConnection {
		private IContextFramework contextFramework = null;

		public IAccessor getRemoteAccessor() {
			return remoteAccessor;
		}

		private IAccessor remoteAccessor = null;

		Dummy dummy = new Dummy();

		@Override
		public void onServiceConnected(ComponentName className, IBinder ibinder) {

			Log.i("Accessor - CAC", "CACService Connected");
			contextFramework = IContextFramework.Stub.asInterface(ibinder);
			try {
				remoteAccessor = contextFramework.getAccessor();				
				// connected is set only when getAccessor returns non-null; otherwise waiting
				// getters run out their timeout and throw genericException.
				if (remoteAccessor != null) 
				{
					remoteAccessor.setDummy(dummy);
					// Same monitor the getters wait on; notifyAll wakes every waiter.
					synchronized (connection) {
						connected = true;
						connection.notifyAll();
					}
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			// Reset on every connect, including when getAccessor threw.
			serviceError = CAC_NON_ERROR;
		}

		public void cleanAccessor() throws RemoteException {
			// Tells the service to release this remote accessor before the local reference is
			// cleared.
			contextFramework.cleanAccessor(remoteAccessor);
			remoteAccessor = null;
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {

			Log.i("Accessor - CAC", "CACService Disconnected");
			// Order matters: unbind, then read the stored status, then broadcast, so the broadcast
			// carries the status just read.
			connected = false;
			doUnbindService();
			getServiceError();
			// All applications must be aware that the Service have crashed and that
			// they probably have to start again
			sendBroadcast(CAC_SERVICE_DISCONECTED);
		}

		public boolean isConnected() {
			return connected;
		}
	};

	/**
	 * Retrieve the Subscription interface. By using this interface, you can
	 * create subscriptions, make queries without publishing information and
	 * receive information in real time.
	 * 
	 * @return the subscription interface
	 * @throws CFException
	 *           when the connection to CAC is not available
	 */
	public Subscription getSubscriptionInterface() throws CFException {
		// ServiceConnection callbacks arrive on the main thread, so waiting here on the UI thread
		// would block the very callback that sets connected; hence the RuntimeException.
		synchronized (connection) {
			if (connected == false) {
				if(isUIThread()) {
					throw new RuntimeException("Deadlock detected: do not retrieve interfaces from UI thread.");
				}
				try {
					// Returns on notify, on timeout or on interrupt; the interrupt is only logged,
					// and connected is checked again below.
					connection.wait(timeout);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			try {
				if (connected == false) {
					throw genericException;
				}
				return new Subscription(
						connection.getRemoteAccessor().getSubscriptionInterface());
			} catch (RemoteException e) {
				throw genericException;
			}
		}
	}

	/**
	 * One instance is thrown by every getter, so its stack trace is the one captured when the
	 * Accessor was created.
	 */
	CFException genericException = new CFException(
			"There was a problem communicating with CAC",
			CFException.Source.CFERROR_SRC_INTERFACE,
			CFException.ErrorCode.CFERROR_INTERNAL);

	/**
	 * Retrieve the Identifier Query interface. By using this interface, you can
	 * retrieve different types of Identifiers.
	 * 
	 * @return the Identifier Query interface
	 * @throws CFException
	 *           when the connection to CAC is not available
	 */
	public IdentifierQuery getIdentifierQueryInterface() throws CFException {
		synchronized (connection) {
			if (connected == false) {
				if(isUIThread()) {
					throw new RuntimeException("Deadlock detected: do not retrieve interfaces from UI thread.");
				}
				try {
					connection.wait(timeout);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			try {
				// isConnected() returns the same connected field the other getters test.
				if (connection.isConnected() == false) {
					throw genericException;
				}
				return new IdentifierQuery(connection
						.getRemoteAccessor().getIdentifierQueryInterfaceBinder());
			} catch (RemoteException e) {
				throw genericException;
			}
		}
	}

	/**
	 * Retrieve the Access Control interface. By using this interface, you can
	 * decide from which Context Sources you want your application to receive
	 * contextual information. This interface does not give access to your
	 * preferences or to sensor data. It only allows you to configure what type of
	 * contextual information you want to obtain from each source.
	 * 
	 * @return the Access Control interface
	 * @throws CFException
	 *           when the connection to CAC is not available
	 * 
	 */
	public AccessControl getAccessControlInterface() throws CFException {
		synchronized (connection) {
			if (connected == false) {
				if(isUIThread()) {
					throw new RuntimeException("Deadlock detected: do not retrieve interfaces from UI thread.");
				}
				try {
					connection.wait(timeout);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			try {
				if (connected == false) {
					throw genericException;
				}
				return new AccessControl(connection
						.getRemoteAccessor().getAccessControlInterface());
			} catch (RemoteException e) {
				throw genericException;
			}
		}
	}

	/**
	 * Retrieve the Publisher interface. By using this interface, you can register
	 * your own Context Source, and publish context from it. Refer to
	 * {@link com.intel.context.service.Publisher} for more information.
	 * 
	 * @return the Publisher interface
	 * @throws CFException
	 *           when the connection to CAC is not available
	 */
	public Publisher getPublisherInterface() throws CFException {
		synchronized (connection) {
			if (connected == false) {
				if(isUIThread()) {
					throw new RuntimeException("Deadlock detected: do not retrieve interfaces from UI thread.");
				}
				try {
					connection.wait(timeout);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			try {
				if (connected == false) {
					throw genericException;
				}
				return new Publisher(connection.getRemoteAccessor()
						.getPublisherInterface());
			} catch (RemoteException e) {
				throw genericException;
			}
		}
	}

	/**
	 * Retrieve the Historical interface. By using this interface, you can search
	 * through different context snapshots.
	 * 
	 * @return the Historical interface
	 * @throws CFException
	 *           when the connection to CAC is not available
	 */
	public Historical getHistoricalInterface() throws CFException {
		synchronized (connection) {
			if (connected == false) {
				if(isUIThread()) {
					throw new RuntimeException("Deadlock detected: do not retrieve interfaces from UI thread.");
				}
				try {
					connection.wait(timeout);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			try {
				if (connected == false) {
					throw genericException;
				}
				return new Historical(connection.getRemoteAccessor()
						.getHistoricalInterface());
			} catch (RemoteException e) {
				throw genericException;
			}
		}
	}

	/**
	 * Quits the CAFW Accessor This method has to be called by the application,
	 * when it wants to destroy the Accessor. this is specially important for
	 * re-registering a Source.
	 */
	public void disconnect() {
		// The remote accessor is cleaned only when connected, before unbinding, while the binding
		// still exists; a binding that never connected is released all the same.
		if (connection.isConnected()) {
			Log.i("Accessor - CAC", "CACService Disconnect");
			try {
				connection.cleanAccessor();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			doUnbindService();
			connected = false;
		} else {
			doUnbindService();
		}
	}
	
	private boolean isUIThread() {
		// Threads are compared by toString(), that is name, priority and group, not by identity.
		String mainThreadId = Looper.getMainLooper().getThread().toString();
		String currentThread = Thread.currentThread().toString();
		return mainThreadId.equals(currentThread);		
	}
}
