-- (org) The bonus factor of a post rank (CODE = RS_A01.A0167) for WorkProgressAction.queryWp.
CREATE TABLE BK_WP_BC (
  CODE VARCHAR(10),
  CVAL DECIMAL(6,2)
);
INSERT INTO BK_WP_BC (CODE, CVAL) VALUES ('1', 1.5), ('2', 1.0);
