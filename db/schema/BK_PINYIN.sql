-- (forms) Characters (C) and their full pinyin (FP), which FormTemplateAction.toPinyin4j writes for each character.
CREATE TABLE BK_PINYIN (
  C VARCHAR(10) NOT NULL PRIMARY KEY,
  FP VARCHAR(100)
);
INSERT INTO BK_PINYIN (C, FP) VALUES ('张', NULL), ('李', NULL), ('王', NULL);
