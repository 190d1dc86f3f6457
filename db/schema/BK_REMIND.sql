-- (org) Reminder settings, one row (RemindSetAction get/updateRemindData): retirement age of men (MD) and women (FD),
-- PD the period setting, BD how many days ahead birthdays are reminded.
CREATE TABLE BK_REMIND (
  MD DECIMAL(10,2),
  FD DECIMAL(10,2),
  PD DECIMAL(10,2),
  BD DECIMAL(10,2)
);
INSERT INTO BK_REMIND (MD, FD, PD, BD) VALUES (60, 55, 1, 30);
