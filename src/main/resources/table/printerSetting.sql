-- printer_setting: which device prints which template, and how often (PrinterSettingData)
CREATE TABLE printer_setting (
    id BIGINT NOT NULL PRIMARY KEY,
    createTime TIMESTAMP,
    updateTime TIMESTAMP,
    isUpload INTEGER DEFAULT 0,
    isDelete INTEGER DEFAULT 0,
    deviceId BIGINT DEFAULT 0,
    templateId BIGINT DEFAULT 0,
    printTimes INTEGER DEFAULT 0,
    typeName VARCHAR(255),
    settingName VARCHAR(255),
    printMakeList VARCHAR(32672)
);
