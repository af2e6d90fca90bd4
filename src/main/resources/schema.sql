-- Tables read and written by ReadExcelFile.insertDataIntoDB. The code binds every value as a string.
CREATE TABLE IF NOT EXISTS userInfo (
  user_Id VARCHAR(64) PRIMARY KEY,
  docId VARCHAR(64)
);

CREATE TABLE IF NOT EXISTS dataInfo (
  totEnerExp VARCHAR(32),
  numSteps VARCHAR(32),
  lyingDownTime VARCHAR(32),
  sleepTime VARCHAR(32),
  physActivityDur VARCHAR(32),
  sedenTary VARCHAR(32),
  modActivity VARCHAR(32),
  vigrousActivity VARCHAR(32),
  veryVigActivity VARCHAR(32),
  dataOfData VARCHAR(32),
  userId VARCHAR(64),
  docId VARCHAR(64)
);
