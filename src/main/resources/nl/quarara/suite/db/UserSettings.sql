-- The UserSettings table (business object nl.quarara.suite.db.UserSettingsTable, names in
-- impl/PersistenceMetaDataUserSettingsTable). H2 runs this on every connection (INIT in jsql_config.properties).
-- Key parts may be NULL, so the key is an index, not a primary key. A value longer than US_VALUE takes more rows,
-- numbered by US_SEQUENCE_NUMBER.
CREATE TABLE IF NOT EXISTS USERSETTINGS (
    US_USER VARCHAR(128),
    US_CONTEXT VARCHAR(128),
    US_FUNCTION VARCHAR(256),
    US_TYPE VARCHAR(16),
    US_KEY1 VARCHAR(256),
    US_KEY2 VARCHAR(256),
    US_KEY3 VARCHAR(256),
    US_VALUE VARCHAR(1000),
    US_SEQUENCE_NUMBER INTEGER DEFAULT 0 NOT NULL,
    US_USER_TYPE VARCHAR(1) DEFAULT 'U',
    US_USER_EDIT BOOLEAN DEFAULT TRUE
);
CREATE INDEX IF NOT EXISTS USERSETTINGS_KEY ON USERSETTINGS
    (US_USER, US_CONTEXT, US_FUNCTION, US_TYPE, US_KEY1, US_KEY2, US_KEY3, US_SEQUENCE_NUMBER);
