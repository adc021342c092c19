#!/usr/bin/env bash
# Starts the Eclipse 4.32 workbench assembled by the build (host/target/eclipse) with the plug-in installed.
# Usage: ./eclipse.sh [workspace folder]   (default: ./workspace)
set -e
here=$(cd "$(dirname "$0")" && pwd)
home="$here/host/target/eclipse"
workspace=$(realpath -m "${1:-$here/workspace}")
[ -f "$home/configuration/config.ini" ] || { echo "Build first: mvn install -DskipTests" >&2; exit 1; }
config=$(mktemp -d)
cp "$home/configuration/config.ini" "$config/"
cd "$home"
exec java -Dosgi.requiredJavaVersion=17 -Xmx1g -Dosgi.syspath="$home/plugins" -Dosgi.install.area="$home" \
	-jar plugins/org.eclipse.equinox.launcher-1.6.800.jar -configuration "$config" -data "$workspace" -consoleLog -nosplash
