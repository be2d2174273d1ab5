-- The scene database the app reads (DataManager, DataLoaderLocalSQL); rows are in <table>.tsv.
CREATE TABLE category (category_id INTEGER PRIMARY KEY, name TEXT NOT NULL);
CREATE TABLE scene (scene_id INTEGER PRIMARY KEY, name TEXT NOT NULL, description TEXT, category_id INTEGER REFERENCES category(category_id), latitude REAL NOT NULL, longitude REAL NOT NULL);
CREATE TABLE model (model_id INTEGER PRIMARY KEY, string_id TEXT, name TEXT);
CREATE TABLE model_settings (model_settings_id INTEGER PRIMARY KEY, translation_x REAL DEFAULT 0, translation_y REAL DEFAULT 0, translation_z REAL DEFAULT 0, scale_x REAL DEFAULT 1, scale_y REAL DEFAULT 1, scale_z REAL DEFAULT 1, rotation_x REAL DEFAULT 0, rotation_y REAL DEFAULT 0, rotation_z REAL DEFAULT 0);
CREATE TABLE scene_has_model (scene_id INTEGER REFERENCES scene(scene_id), model_id INTEGER REFERENCES model(model_id), model_settings_id INTEGER REFERENCES model_settings(model_settings_id));
CREATE TABLE scene_has_media (scene_id INTEGER REFERENCES scene(scene_id), media_id TEXT NOT NULL);
CREATE TABLE user (user_id INTEGER PRIMARY KEY, name TEXT);
CREATE TABLE list (list_id INTEGER PRIMARY KEY, name TEXT, owner_id INTEGER REFERENCES user(user_id));
CREATE TABLE scene_in_list (list_id INTEGER REFERENCES list(list_id), scene_id INTEGER REFERENCES scene(scene_id));
CREATE TABLE organisation (organisation_id INTEGER PRIMARY KEY, name TEXT);
CREATE TABLE user_memberof_organisation (organisation_id INTEGER REFERENCES organisation(organisation_id), user_id INTEGER REFERENCES user(user_id));
CREATE TABLE list_belongsto_organisation (organisation_id INTEGER REFERENCES organisation(organisation_id), list_id INTEGER REFERENCES list(list_id));
CREATE TABLE file (name TEXT, data BLOB);
