/*
 * Serializable base pair of Flow and Code strings that the area queue models extend; the
 * no-argument constructor sets both to empty strings.
 */
package seltafen.quaretor.models;

import java.io.Serializable;

public class AreaIdModel implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	public String Flow;
	public String Code;
	
	public AreaIdModel()
	{
		this("","");
	}

	public AreaIdModel(String flow, String code)
	{
		this.Flow = flow;
		this.Code = code;
	}
}
