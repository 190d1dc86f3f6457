-- (org) Nationality codes (RS_A01.A0121), read by the training analysis (JypxDao).
CREATE TABLE DIC_RS_AE (
  CODE VARCHAR(50) NOT NULL PRIMARY KEY,
  NAME VARCHAR(200)
);
INSERT INTO DIC_RS_AE (CODE, NAME) VALUES ('01', '汉族');
