-- Cost statistics kinds: their values (salary; deleted with the kind).
CREATE TABLE BK_SAL_CY_TYPE_VAL (
  CY_CODE VARCHAR(64) NOT NULL
);
