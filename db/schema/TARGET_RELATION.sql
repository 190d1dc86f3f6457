-- Relations between target tables (part "target"): field PINDEX of parent table PTCODE (named PNAME) matches CINDEX of table TCODE.
CREATE TABLE TARGET_RELATION (
  PTCODE VARCHAR(64) NOT NULL,
  PINDEX VARCHAR(64) NOT NULL,
  PNAME VARCHAR(64),
  TCODE VARCHAR(64) NOT NULL,
  CINDEX VARCHAR(64) NOT NULL,
  PRIMARY KEY (PTCODE, PINDEX, TCODE, CINDEX)
);
-- part "person": a person's subsets and photo hang on RS_A01.ID by SID.
INSERT INTO TARGET_RELATION (PTCODE, PINDEX, PNAME, TCODE, CINDEX) VALUES
('RS_A01', 'ID', 'ID', 'RS_A17', 'SID'),
('RS_A01', 'ID', 'ID', 'RS_A01_USERPIC', 'SID');
