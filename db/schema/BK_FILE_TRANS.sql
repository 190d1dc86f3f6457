-- (data) Transferred data packages (com.galdario.filetrans.pojo.FileInfo): the import records STATUS and the error text.
CREATE TABLE BK_FILE_TRANS (
  ID VARCHAR(64) NOT NULL PRIMARY KEY,
  FILENAME VARCHAR(200),
  FILEPATH VARCHAR(400),
  STATUS VARCHAR(20),
  ERRROR VARCHAR(2000)
);
