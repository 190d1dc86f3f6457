-- (forms) Scanned certificates (CertificateServiceAction): CAREA the unit, CTYPE the certificate type (BK_CERTIFICATE_TYPE.TID),
-- COWNED the person, CSTATE the examination state (DIC_RS_1C; '0' = not submitted), COLCODE 'zhengben' / 'fuben'.
CREATE TABLE BK_CERTIFICATE_FILE (
  ID VARCHAR(64) NOT NULL PRIMARY KEY,
  USERCODE VARCHAR(64),
  UPTIME DATE,
  MTIME DATE,
  FILESIZE BIGINT,
  FILEPATH VARCHAR(400),
  OLDFILENAME VARCHAR(200),
  CAREA VARCHAR(64),
  CTYPE VARCHAR(64),
  COWNED VARCHAR(64),
  CSTATE VARCHAR(10),
  TABCODE VARCHAR(64),
  COLCODE VARCHAR(64)
);
-- (target) ORDERID: 1 = the front page, 2 = the back page of the certificate scan (the photo services of the view layouts read it).
ALTER TABLE BK_CERTIFICATE_FILE ADD ORDERID VARCHAR(10);
-- who examined a scan and when (CertificateServiceAction.moreEditService), who cancelled it and when (moreEditDService).
ALTER TABLE BK_CERTIFICATE_FILE ADD CATIME DATETIME, ADD CAUSER VARCHAR(100), ADD CDTIME DATETIME, ADD CDUSER VARCHAR(100);
