-- printer_switch: the print actions that are switched on (PrinterSwitchData)
CREATE TABLE printer_switch (
    id BIGINT NOT NULL PRIMARY KEY,
    createTime TIMESTAMP,
    updateTime TIMESTAMP,
    isUpload INTEGER DEFAULT 0,
    isDelete INTEGER DEFAULT 0,
    actionName VARCHAR(255)
);
