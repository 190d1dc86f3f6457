-- (org) The assessment coefficient of a total score by post rank (CODE = RS_A01.A0167) for WorkProgressAction.queryWp.
CREATE TABLE BK_WP_CC (
  CODE VARCHAR(10),
  MINSCORE INT,
  MAXSCORE INT,
  ASSESSMENTCOEFFICIENT DECIMAL(6,2)
);
INSERT INTO BK_WP_CC (CODE, MINSCORE, MAXSCORE, ASSESSMENTCOEFFICIENT) VALUES
('1', 0, 89, 1.0), ('1', 90, 1000, 1.2), ('2', 0, 89, 0.9), ('2', 90, 1000, 1.1);
