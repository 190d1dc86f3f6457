-- Departments of the user management (FDCODE the parent department).
CREATE TABLE BK_UP_D (
  DCODE VARCHAR(64) NOT NULL PRIMARY KEY,
  DNAME VARCHAR(100),
  FDCODE VARCHAR(64)
);
