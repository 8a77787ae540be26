#!/usr/bin/env bash
# The README's start: builds, starts both stand-in servers on loopback and the launcher activity in
# Robolectric (src/test/java/com/renrorex/StartApp.java), then shows what the screen holds.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q -ntp test-compile
mvn -B -q -ntp surefire:test -Dtest=StartApp
echo "Screenshot: target/start/screen.png   Log: target/start/log.txt"
cat target/start/screen.txt
