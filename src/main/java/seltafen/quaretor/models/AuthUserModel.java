/*
 * Holds a user's UserCode, GfaCode, DeviceId and AuthCode together with an AuthDate. Unlike most
 * models here, its default constructor leaves every field null rather than empty, and that
 * null-filled instance is what both XML auth readers return on failure.
 */
package seltafen.quaretor.models;

import java.io.Serializable;
import java.util.Date;

public class AuthUserModel implements Serializable
{
	private static final long serialVersionUID = 1L;

	public String UserCode;
	public String GfaCode;
	public String DeviceId;
	public String AuthCode;
	public Date AuthDate;
	
	public AuthUserModel()
	{
		this(null, null, null, null, null);
	}
	
	public AuthUserModel(String userCode, String gfaCode, String deviceId, String authCode, Date authDate)
	{
		this.UserCode = userCode;
		this.GfaCode = gfaCode;
		this.DeviceId = deviceId;
		this.AuthCode = authCode;
		this.AuthDate = authDate;
	}
}
