-- (forms) Characters (C) and their full pinyin (FP), which FormTemplateAction.toPinyin4j writes for each character.
CREATE TABLE BK_PINYIN (
  C VARCHAR(10) NOT NULL PRIMARY KEY,
  FP VARCHAR(100)
);
INSERT INTO BK_PINYIN (C, FP) VALUES ('张', 'zhang'), ('李', 'li'), ('王', 'wang'), ('三', 'san'), ('四', 'si');
-- every character of the basic CJK block (U+4E00..U+9FA5), for toPinyin4j to spell and BKPINYIN to read.
SET SESSION max_recursive_iterations = 30000;
INSERT IGNORE INTO BK_PINYIN (C) WITH RECURSIVE N (I) AS (SELECT 19968 UNION ALL SELECT I + 1 FROM N WHERE I < 40869)
  SELECT CHAR(I USING utf16) FROM N;
