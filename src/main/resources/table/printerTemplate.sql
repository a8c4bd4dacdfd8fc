-- printer_template: the XML layout of one print type (PrinterTemplateData)
CREATE TABLE printer_template (
    id BIGINT NOT NULL PRIMARY KEY,
    createTime TIMESTAMP,
    updateTime TIMESTAMP,
    isUpload INTEGER DEFAULT 0,
    isDelete INTEGER DEFAULT 0,
    typeName VARCHAR(255),
    styleXML VARCHAR(32672)
);
