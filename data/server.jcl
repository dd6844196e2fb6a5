//DBGSRV   JOB (ACCT),'DEBUG SERVER',CLASS=A,MSGCLASS=X,
//         USER=%user%,PASSWORD=%password%
//* Starts the debug server; FileServer fills in the user, password,
//* port and host before it submits this job.
//SERVER   EXEC PGM=DBGSRV,PARM='PORT=%port%,HOST=%host%'
//STEPLIB  DD DSN=DEBUG.SERVER.LOADLIB,DISP=SHR
//SYSPRINT DD SYSOUT=*
