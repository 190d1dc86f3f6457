-- (org) Sex codes, read by the training analysis (JypxDao).
CREATE TABLE DIC_RS_AX (
  CODE VARCHAR(50) NOT NULL PRIMARY KEY,
  NAME VARCHAR(200)
);
INSERT INTO DIC_RS_AX (CODE, NAME) VALUES ('1', '男'), ('2', '女');
