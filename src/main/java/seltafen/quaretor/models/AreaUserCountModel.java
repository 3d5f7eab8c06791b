/*
 * Extends the Flow and Code area identity with a Name and a UsersCount; the no-argument
 * constructor gives empty strings and a count of 0.
 */
package seltafen.quaretor.models;

import java.io.Serializable;

public class AreaUserCountModel extends AreaIdModel implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	public String Name;
	public int UsersCount;
	
	public AreaUserCountModel()
	{
		this("","","",0);
	}

	public AreaUserCountModel(String flow, String code, String name, int usersCount)
	{
		super(flow, code);
		
		this.Name = name;
		this.UsersCount = usersCount;		
	}
}
