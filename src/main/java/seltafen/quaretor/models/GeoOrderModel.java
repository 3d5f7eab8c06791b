/*
 * Pairs a coordinate with an Order position; the defaults are Double.MIN_VALUE (a tiny positive
 * number, not zero) for both coordinates and -1 for Order.
 */
package seltafen.quaretor.models;

import java.io.Serializable;

public class GeoOrderModel implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	public double Latitude;
	public double Longitude;
	public int Order;
	
	public GeoOrderModel()
	{
		this(Double.MIN_VALUE,Double.MIN_VALUE,-1);
	}
	
	public GeoOrderModel(double latitude, double longitude, int order)
	{
		this.Latitude = latitude;
		this.Longitude = longitude;
		this.Order = order;
	}
}
