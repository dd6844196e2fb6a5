/*
 * Holds one row of the scheduling table: sequence number, job name, program, IMS user id and
 * transaction, a one-time flag, a database label and an edit flag. SchedulingData builds these
 * rows, flags them and copies them into update messages. Because equals is not overridden, its
 * updateRow, deleteRow and removeRow lookups only match the same instance.
 */
package com.ca.intertest.wizards;

public class SchedulingRow {
	
	static final String cacopyright = "Copyright \u00a9 2016 Example Corp";
	
	/**
	 * Sent to the batch server as the char slot of each update message.
	 */
	public String seqno = ""; //$NON-NLS-1$
	public String jobname = ""; //$NON-NLS-1$
	public String program = ""; //$NON-NLS-1$
	public String imsUserId = "";  //$NON-NLS-1$
	public String imsTransaction= ""; //$NON-NLS-1$
	/**
	 * Defaults to true; SchedulingData turns it into "Y" or "N" when it builds an update message.
	 */
	public boolean onetime = true;
	public String database = ""; //$NON-NLS-1$
	/**
	 * Defaults to 0, the same value as SchedulingData.ADD (0 * 4). addRow sets ADD explicitly
	 * anyway.
	 */
	public int editflag = 0;
	
	
	/**
	 * Constructor
	 */
	public SchedulingRow(String seqno, String jobname, String program, boolean onetime, String database,
						 String userId, String transaction, int flag) {
		
		this.seqno     = seqno;
		this.jobname   = jobname;
		this.program   = program;
		this.onetime   = onetime;
		this.database  = database;
		this.imsUserId = userId;
		this.imsTransaction = transaction;
		// The flag is stored as given; rows loaded from the server arrive with NEWROW (3 * 4 =
		// 12), which keeps them out of updates until they are edited.
		this.editflag  = flag;
	}


	public String getSeqno() {
		return seqno;
	}
	public void setSeqno(String seqno) {
		this.seqno = seqno;
	}
	
	public String getJobname() {
		return jobname;
	}
	public void setJobname(String jobname) {
		this.jobname = jobname;
	}
	
	public String getProgram() {
		return program;
	}
	public void setProgram(String program) {
		this.program = program;
	}
	
	public boolean isOneTime() {
		return onetime;
	}
	public void setOneTime(boolean onetime) {
		this.onetime = onetime;
	}
	
	public String getDatabase() {
		return database;
	}
	public void setDatabase(String database) {
		this.database = database;
	}
	
	public String getImsUserId() {
		return imsUserId;
	}
	public void setImsUserId(String imsUserId) {
		this.imsUserId = imsUserId;
	}
	
	public String getImsTransaction() {
		return imsTransaction;
	}
	public void setImsTransaction(String imsTransaction) {
		this.imsTransaction = imsTransaction;
	}
	
	public int getEditflag() {
		return editflag;
	}
	public void setEditflag(int editflag) {
		this.editflag = editflag;
	}

}
