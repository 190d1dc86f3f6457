#!/usr/bin/env bash
# Installs MariaDB when absent, starts it on localhost, (re)creates the database and its user
# from src/main/resources/jdbc.properties, and loads every db/schema/*.sql. Safe to run again:
# each run drops and reloads the database.
set -euo pipefail
cd "$(dirname "$0")/.."

props=src/main/resources/jdbc.properties
prop() { sed -n "s/^$1=//p" "$props" | tr -d '\r'; }
DB_USER=$(prop jdbc.username)
DB_PASS=$(prop jdbc.password)
DB_NAME=$(prop jdbc.url | sed -E 's#^jdbc:mysql://[^/]+/([^?]+).*#\1#')

if ! command -v mariadbd >/dev/null 2>&1; then
  export DEBIAN_FRONTEND=noninteractive
  apt-get update -q
  apt-get install -y -q mariadb-server mariadb-client
fi

# Table names are case-insensitive; the code was written for MySQL. Its SQL joins texts with
# Oracle's || (ApproveDao, WorkProgressAction, report sums, salary templates): PIPES_AS_CONCAT.
cat > /etc/mysql/mariadb.conf.d/99-hr.cnf <<'EOF'
[mysqld]
lower_case_table_names = 1
character-set-server = utf8mb4
collation-server = utf8mb4_general_ci
sql_mode = PIPES_AS_CONCAT,NO_ENGINE_SUBSTITUTION
bind-address = 127.0.0.1
port = 3306
EOF

sql() { mariadb -uroot "$@"; }
up() { mariadb-admin -uroot --silent ping >/dev/null 2>&1; }

start() {
  mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld
  if [ ! -d /var/lib/mysql/mysql ]; then
    mariadb-install-db --user=mysql --datadir=/var/lib/mysql >/dev/null
  fi
  (setsid mysqld_safe --user=mysql >/dev/null 2>&1 &)
  for _ in $(seq 60); do up && return 0; sleep 1; done
  echo "MariaDB did not start" >&2; exit 1
}

stop() {
  mariadb-admin -uroot shutdown || true
  for _ in $(seq 60); do up || return 0; sleep 1; done
}

up || start
# A server started before the settings above gets them by a restart.
if [ "$(sql -N -e 'SELECT @@lower_case_table_names')" != 1 ] \
   || [ "$(sql -N -e 'SELECT @@sql_mode')" != PIPES_AS_CONCAT,NO_ENGINE_SUBSTITUTION ]; then
  stop; start
fi

sql <<EOF
DROP DATABASE IF EXISTS \`$DB_NAME\`;
CREATE DATABASE \`$DB_NAME\` DEFAULT CHARACTER SET utf8mb4 COLLATE utf8mb4_general_ci;
CREATE USER IF NOT EXISTS '$DB_USER'@'localhost' IDENTIFIED BY '$DB_PASS';
CREATE USER IF NOT EXISTS '$DB_USER'@'127.0.0.1' IDENTIFIED BY '$DB_PASS';
ALTER USER '$DB_USER'@'localhost' IDENTIFIED BY '$DB_PASS';
ALTER USER '$DB_USER'@'127.0.0.1' IDENTIFIED BY '$DB_PASS';
GRANT ALL PRIVILEGES ON \`$DB_NAME\`.* TO '$DB_USER'@'localhost';
GRANT ALL PRIVILEGES ON \`$DB_NAME\`.* TO '$DB_USER'@'127.0.0.1';
FLUSH PRIVILEGES;
EOF

n=0
for f in db/schema/*.sql; do
  [ -e "$f" ] || continue
  sql --default-character-set=utf8mb4 "$DB_NAME" < "$f" || { echo "failed: $f" >&2; exit 1; }
  n=$((n + 1))
done
echo "database $DB_NAME ready on localhost:3306 ($n schema files loaded)"
