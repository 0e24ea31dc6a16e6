#!/usr/bin/env bash
# Starts the app under Robolectric with the audio files of a folder laid out Artist/Album/Title.ext.
# Usage: ./start.sh FOLDER
set -euo pipefail
music=$(realpath "${1:?usage: ./start.sh FOLDER}")
cd "$(dirname "$0")"
mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -Dmusic="$music"
