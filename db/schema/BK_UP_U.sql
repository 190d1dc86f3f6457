-- Users. UPCODE is the login name, UPWD the password (compared as plain text by UserLoginAction),
-- UCODE the user's code (for self-service users the person's RS_A01.ID), UNITID the user's root unit.
CREATE TABLE BK_UP_U (
  UCODE VARCHAR(64) NOT NULL PRIMARY KEY,
  UPCODE VARCHAR(64),
  UPWD VARCHAR(64),
  UNAME VARCHAR(100),
  UTEL VARCHAR(32),
  UNITID VARCHAR(64),
  VALID VARCHAR(8)
);
-- The administrator logs in as admin / admin; P0001 (张三) uses employee self-service as zhangsan / zhangsan.
INSERT INTO BK_UP_U (UCODE, UPCODE, UPWD, UNAME, UTEL, UNITID, VALID) VALUES
('ADMIN', 'admin', 'admin', '系统管理员', '', '001', 'true'),
('P0001', 'zhangsan', 'zhangsan', '张三', '', '001', 'true');
