/*
 * Records one taximeter reading (an id, a distance, a duration, a date kept as text and a cost) in
 * private fields. The getters and setters store and return these values unchanged.
 */
package seltafen.quaretor.models;

import java.io.Serializable;

public class Taximeter implements Serializable {
	private static final long serialVersionUID = 1L;
	private int Id;
	private double Meters;
	private double Seconds;
	/**
	 * Named Date but typed String, and no format is enforced. Inside this class the name Date in
	 * an expression refers to this field.
	 */
	private String Date;
	private double Cost;

	public Taximeter() {
		this(0, 0d, 0d, "", 0d);
	}

	public Taximeter(int id, double meters, double seconds, String date,
			double cost) {
		super();
		Id = id;
		Meters = meters;
		Seconds = seconds;
		Date = date;
		Cost = cost;
	}

	public int getId() {
		return Id;
	}

	public double getMeters() {
		return Meters;
	}

	public double getSeconds() {
		return Seconds;
	}

	public double getCost() {
		return Cost;
	}

	public String getDate() {
		return Date;
	}

	public void setId(int id) {
		Id = id;
	}

	public void setMeters(double meters) {
		Meters = meters;
	}

	public void setSeconds(double seconds) {
		Seconds = seconds;
	}

	public void setCost(double cost) {
		Cost = cost;
	}

	public void setDate(String date) {
		Date = date;
	}
}
