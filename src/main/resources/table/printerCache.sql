-- printer_cache: one rendered print job (PrinterCacheData); content is the path of its XML file
CREATE TABLE printer_cache (
    id BIGINT NOT NULL PRIMARY KEY,
    createTime TIMESTAMP,
    updateTime TIMESTAMP,
    isUpload INTEGER DEFAULT 0,
    isDelete INTEGER DEFAULT 0,
    actionName VARCHAR(255),
    typeName VARCHAR(255),
    cacheKey VARCHAR(255),
    ip VARCHAR(255),
    content VARCHAR(1024),
    tableName VARCHAR(255),
    printerName VARCHAR(255),
    printed INTEGER DEFAULT 0,
    onlyOnce INTEGER DEFAULT 0
);
