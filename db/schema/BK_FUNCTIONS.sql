-- Function BKUPPER(text): the text in upper case (the person part's history-database queries call it).
DROP FUNCTION IF EXISTS BKUPPER;
CREATE FUNCTION BKUPPER(s VARCHAR(4000)) RETURNS VARCHAR(4000) DETERMINISTIC RETURN UPPER(s);
