/*
 * Holds one row of batch link data as nine strings: job, step, program, owner, user ID,
 * transaction, IP name, system ID and a selection value. The fields are public and also have
 * getters and setters, so callers may use either form. Nothing is checked or validated on the way
 * in.
 */
package com.ca.intertest.wizards;

public class BatchLinkRow {
    static final String cacopyright = "Copyright © 2016 Example Vendor";

    /**
     * Fields start as empty strings, but the constructor overwrites each one with its argument, so
     * a row can hold null whenever a caller passes null.
     */
    public String jobname = "";
    public String stepname = "";
    public String program = "";
    public String owner = "";
    public String imsUserId = "";
    public String imsTransaction = "";
    public String ipName = "";
    public String systemId = "";
    public String selection = "";

    /**
     * Arguments come in field order; userId and transaction fill imsUserId and imsTransaction.
     */
    public BatchLinkRow(String jobname, String stepname, String program, String owner, String userId, String transaction, String ipName, String systemId, String selection) {

        this.jobname = jobname;
        this.stepname = stepname;
        this.program = program;
        this.owner = owner;
        this.imsUserId = userId;
        this.imsTransaction = transaction;
        this.ipName = ipName;
        this.systemId = systemId;
        this.selection = selection;
    }

    public String getJobname() {
        return jobname;
    }

    public void setJobname(String jobname) {
        this.jobname = jobname;
    }

    public String getStepname() {
        return stepname;
    }

    public void setStepname(String stepname) {
        this.stepname = stepname;
    }

    public String getProgram() {
        return program;
    }

    public void setProgram(String program) {
        this.program = program;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getImsUserId() {
        return imsUserId;
    }

    public void setImsUserId(String userId) {
        this.imsUserId = userId;
    }

    public String getImsTransaction() {
        return imsTransaction;
    }

    public void setImsTransaction(String transaction) {
        this.imsTransaction = transaction;
    }

    public String getIpName() {
        return ipName;
    }

    public void setIpName(String ipName) {
        this.ipName = ipName;
    }

    public String getSystemId() {
        return systemId;
    }

    public void setSystemId(String systemId) {
        this.systemId = systemId;
    }

    public String getSelection() {
        return selection;
    }

    public void setSelection(String selection) {
        this.selection = selection;
    }

}
