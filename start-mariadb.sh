#!/usr/bin/env bash
# Installs MariaDB from Debian's packages when missing, starts it on 127.0.0.1:3306 with its data
# in .mariadb/, then creates the database and user of src/main/resources/jndi/jdbc.properties and
# loads src/main/resources/schema.sql. Safe to run again while the server is up.
set -eu
cd "$(dirname "$0")"
if [ ! -x /usr/sbin/mariadbd ]; then
  apt-get update
  DEBIAN_FRONTEND=noninteractive apt-get install -y mariadb-server
fi
dir=$PWD/.mariadb
sql() { mariadb --socket="$dir/mariadb.sock" "$@"; }
up() { sql -e 'SELECT 1' >/dev/null 2>&1; }
if [ ! -d "$dir/data" ]; then
  mariadb-install-db --user="$(id -un)" --datadir="$dir/data" --skip-test-db >/dev/null
fi
if ! up; then
  /usr/sbin/mariadbd --user="$(id -un)" --datadir="$dir/data" --socket="$dir/mariadb.sock" \
    --pid-file="$dir/mariadb.pid" --bind-address=127.0.0.1 --port=3306 >"$dir/mariadb.log" 2>&1 &
  for _ in $(seq 60); do up && break; sleep 1; done
fi
sql <<'SQL'
CREATE DATABASE IF NOT EXISTS testdb;
CREATE USER IF NOT EXISTS 'testuser'@'localhost' IDENTIFIED BY 'testpass';
GRANT ALL ON testdb.* TO 'testuser'@'localhost';
SQL
sql testdb <src/main/resources/schema.sql
echo "MariaDB is up on 127.0.0.1:3306"
