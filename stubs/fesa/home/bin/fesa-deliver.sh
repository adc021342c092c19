#!/bin/sh
# Stand-in for the FESA framework's deliver command: copies a class or deploy-unit folder into the
# lab's delivery area on this machine. Usage: fesa-deliver.sh <folder> <delivery folder> <cpu>
set -e
[ $# -eq 3 ] || { echo "usage: $0 <folder> <delivery folder> <cpu>" >&2; exit 2; }
[ -d "$1" ] || { echo "$1: no such folder" >&2; exit 1; }
rm -rf "$2"
mkdir -p "$2"
cp -R "$1"/. "$2"/
echo "$(date '+%F %T') $1 -> $2 (CPU $3)" >> "$(dirname "$2")/deliveries.log"
