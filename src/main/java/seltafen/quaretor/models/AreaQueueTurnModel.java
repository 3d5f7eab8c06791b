/*
 * Adds a queue Turn number and a PreviousID to an area's Flow and Code; the default instance, with
 * empty strings and Turn 0, is what readXmlAreaQueueTurn returns on failure.
 */
package seltafen.quaretor.models;

import java.io.Serializable;

public class AreaQueueTurnModel extends AreaIdModel implements Serializable
{
	private static final long serialVersionUID = 1L;
		
	public int Turn;
	public String PreviousID;
	
	public AreaQueueTurnModel()
	{
		this("","",0,"");
	}

	public AreaQueueTurnModel(String flow, String code, int turn, String previuous_id)
	{
		super(flow, code);
		
		this.Turn = turn;	
		this.PreviousID = previuous_id;
	}
}
