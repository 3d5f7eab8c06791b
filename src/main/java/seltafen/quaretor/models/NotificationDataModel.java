/*
 * Holds one notification as nine private strings (id, subject, message, user, attached service,
 * attached user, date-time, type and status), each read and written through its own getter and
 * setter. The default constructor sets every field to an empty string, so a fresh instance returns
 * no nulls until a setter stores one. Date-time and status stay as raw text; nothing here parses
 * or checks them. Unlike most models in this package, it does not implement Serializable.
 */
package seltafen.quaretor.models;

public class NotificationDataModel
{
	private String m_id;
	private String m_subject;
	private String m_message;
	private String m_user;
	private String m_attachedservice;
	private String m_attacheduser;
	private String m_datetime;
	private String m_type;
	private String m_status;
	
	public NotificationDataModel()
	{
		this("","","","","","","","","");		
	}
	
	public NotificationDataModel(String id, String subject, String message, String user, String attachedservice, String attacheduser, String datetime, String type, String status)
	{
		this.m_id = id;
		this.m_subject = subject;
		this.m_message = message;
		this.m_user = user;
		this.m_attachedservice = attachedservice;
		this.m_attacheduser = attacheduser;
		this.m_datetime = datetime;
		this.m_type = type;
		this.m_status = status;
	}
	
	public void setID(String id) { this.m_id = id; }
	
	public void setSubject(String subject) { this.m_subject = subject; }
	
	public void setMessage(String message) { this.m_message = message; }
	
	public void setUser(String user) { this.m_user = user; }
	
	public void setAttachedService(String attachedservice) { this.m_attachedservice = attachedservice; }
	
	public void setAttachedUser(String attacheduser) { this.m_attacheduser = attacheduser; }
	
	public void setDatetime(String datetime) { this.m_datetime = datetime; }
	
	public void setType(String type) { this.m_type = type; }
	
	public void setStatus(String status) { this.m_status = status; }
	
	/**
	 * Getters return the stored references unchanged; since the setters do no checking, each
	 * getter yields whatever the constructor or the last setter stored, null included.
	 */
	public String getID() { return m_id; }
	
	public String getSubject() { return m_subject; }
	
	public String getMessage() { return m_message; }
	
	public String getUser() { return m_user; }
	
	public String getAttachedService() { return m_attachedservice; }
	
	public String getAttachedUser() { return m_attacheduser; }
	
	public String getDatetime() { return m_datetime; }
	
	public String getType() { return m_type; }
	
	public String getStatus() { return m_status; }
}
