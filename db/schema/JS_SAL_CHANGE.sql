-- Persons in payroll (salary, SetupPersonAction): ID the person (RS_A01.ID), SIGN the report/payroll they are set up for.
CREATE TABLE JS_SAL_CHANGE (
  ID VARCHAR(64) NOT NULL,
  NID VARCHAR(64),
  VALID VARCHAR(10),
  ORD INT,
  SIGN VARCHAR(64)
);
