/*
 * Holds a point of interest, its coordinates, a radius, a name and an integer mask, and converts
 * it to a parcel, a Location, a LatLng or JSON. writeToParcel and readFromParcel use the same
 * field order, so a new field must go in at the same place in both. isDuplicate compares points by
 * distance against a radius.
 */
package com.intel.awareness.plugin.poi.utils;

import android.location.Location;
import android.location.LocationManager;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class POI implements Parcelable {

	/**
	 * Rebuilds instances from a parcel through the private constructor.
	 */
	public static final Parcelable.Creator<POI> CREATOR = new Parcelable.Creator<POI>() {

		@Override
		public POI createFromParcel(Parcel source) {
			return new POI(source);
		}

		@Override
		public POI[] newArray(int size) {
			return new POI[size];
		}
	};
	private static final float DEFAULT_RADIUS = 100F;

	private double mLongitude;
	private double mLatitude;
	private float mRadius;
	private String mName;
	private int mMask;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeDouble(mLongitude);
		dest.writeDouble(mLatitude);
		dest.writeFloat(mRadius);
		dest.writeString(mName);
		dest.writeInt(mMask);
	}

	private void readFromParcel(Parcel source) {

		mLongitude = source.readDouble();
		mLatitude = source.readDouble();
		mRadius = source.readFloat();
		mName = source.readString();
		mMask = source.readInt();

	}

	private POI(Parcel source) {
		readFromParcel(source);
	}

	/**
	 * Only the radius gets a default, 100; coordinates and mask start at 0 and the name at null.
	 */
	public POI() {
		mRadius = DEFAULT_RADIUS;
	}

	public String toReadableString() {
		return String.format(Locale.US, "Location: %.6f, %.6f", mLatitude,
				mLongitude);
	}

	@Override
	public String toString() {
		return String.format(Locale.US, "%s [(%.6f,%.6f) %.2f]", mName,
				mLatitude, mLongitude, mRadius);
	}

	public double getLongitude() {
		return mLongitude;
	}

	public void setLongitude(double longitude) {
		this.mLongitude = longitude;
	}

	public double getLatitude() {
		return mLatitude;
	}

	public void setLatitude(double latitude) {
		this.mLatitude = latitude;
	}

	public float getRadius() {
		return mRadius;
	}

	public void setRadius(float radius) {
		this.mRadius = radius;
	}

	/**
	 * Never returns null, so toJsonObject writes a name string even when none was set.
	 */
	public String getName() {
		return mName == null ? "" : mName;
	}

	public void setName(String name) {
		this.mName = name;
	}

	public int getMask() {
		return mMask;
	}

	public void setMask(int mask) {
		this.mMask = mask;
	}

	/**
	 * Uses Location.distanceTo in meters against another's radius, not this one's, so swapping the
	 * points can change the answer: points 80 m apart count as duplicates when another's radius is
	 * 100, not when it is 50.
	 */
	public boolean isDuplicate(POI another) {
		double dist = toLocation().distanceTo(another.toLocation());
		return dist < another.getRadius();
	}

	/**
	 * Carries only coordinates, under the network provider; accuracy and time stay unset.
	 */
	public Location toLocation() {
		Location loc = new Location(LocationManager.NETWORK_PROVIDER);
		loc.setLongitude(mLongitude);
		loc.setLatitude(mLatitude);
		return loc;
	}

	public LatLng toLatLng() {
		return new LatLng(mLatitude, mLongitude);
	}

	public JSONObject toJsonObject() throws JSONException {
		JSONObject jpoi = new JSONObject();
		jpoi.put("latitude", getLatitude());
		jpoi.put("longitude", getLongitude());
		jpoi.put("radius", getRadius());
		jpoi.put("name", getName());
		jpoi.put("mask", getMask());
		return jpoi;
	}
}
