// Conversion of the persons' records into the middle tables of subject N (ConvModel; CfgInstance skips this first line).
{"N":{"MAINTB":"M_N01",
 "M_N01":{"DES":"单位","SQL":"select ID,NAME from RS_UNMK","WHERE":"where ID=?","FILEDS":[{"FILED":"N0101","SRC":"NAME"}]},
 "M_N02":{"DES":"领导人员","SQL":"select rs_a01.ID SID,rs_a01.A0101,rs_a01.A0184,rs_a01.A0107 from rs_a01","WHERE":"where rs_a01.NID=?",
  "ORDER":"order by rs_a01.AORDER,rs_a01.ID","UPATETYPE":3,
  "FILEDS":[{"FILED":"N0201","SRC":"A0101","COMPARE":true},{"FILED":"N0202","SRC":"A0184"},{"FILED":"N0206","SRC":"A0107"}]}
}}
