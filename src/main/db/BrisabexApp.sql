-- Schema of the asset BrisabexApp.db that DbHelper copies on first use; the build makes the
-- database file from this text with sqlite3. Every value is stored as text, as DbService reads it.

-- One row per scan of a visitor badge.
CREATE TABLE brisabexVisitorList (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    id TEXT,
    Name TEXT,
    Email TEXT,
    Company TEXT,
    Country TEXT,
    Jobtitle TEXT,
    RegisterID TEXT,
    phone TEXT,
    timestamp TEXT,
    Send TEXT,
    products TEXT,
    actions TEXT,
    remark TEXT
);

-- Exhibitor products picked for a scan (time is the scan's timestamp).
CREATE TABLE products (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    id TEXT,
    name TEXT,
    visitorName TEXT,
    visitorEmail TEXT,
    time TEXT
);

-- Follow-up actions picked for a scan.
CREATE TABLE actions (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    id TEXT,
    name TEXT,
    visitorName TEXT,
    visitorEmail TEXT,
    time TEXT
);

-- Products listed in the Scanned History's Product list.
CREATE TABLE brisabexProductList (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    id TEXT,
    Name TEXT,
    Booth TEXT,
    Company TEXT,
    Website TEXT,
    Contact TEXT,
    timestamp TEXT
);
