/*
 * Summarises a day's work as an int count of ServicesProvided and double DistanceCovered and
 * MoneyCollected; the default of 0, 0.0 and 0.0 is also what readXmlDailyActivity returns when
 * parsing fails.
 */
package seltafen.quaretor.models;

import java.io.Serializable;

public class DailyActivityModel implements Serializable
{
	private static final long serialVersionUID = 1L;
		
	public int ServicesProvided;
	public double DistanceCovered;
	public double MoneyCollected;
	
	public DailyActivityModel()
	{
		this(0,0.0,0.0);
	}

	public DailyActivityModel(int servicesProvided, double distanceCovered, double moneyCollected)
	{
		this.ServicesProvided = servicesProvided;	
		this.DistanceCovered = distanceCovered;
		this.MoneyCollected = moneyCollected;
	}
}
