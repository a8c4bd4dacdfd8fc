-- printer_device: a configured printer (PrinterDeviceData)
CREATE TABLE printer_device (
    id BIGINT NOT NULL PRIMARY KEY,
    createTime TIMESTAMP,
    updateTime TIMESTAMP,
    isUpload INTEGER DEFAULT 0,
    isDelete INTEGER DEFAULT 0,
    cutType INTEGER DEFAULT 0,
    printType INTEGER DEFAULT 0,
    pageType INTEGER DEFAULT 0,
    inType INTEGER DEFAULT 0,
    name VARCHAR(255),
    ip VARCHAR(255),
    position VARCHAR(255)
);
