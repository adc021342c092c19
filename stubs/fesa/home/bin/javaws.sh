#!/bin/sh
# Stand-in for Java Web Start opening the FESA navigator (neither is rebuilt): records what it was
# asked to open and the navigator file of the FEC it was pointed at, in javaws.log of the FESA
# installation.
log="$(dirname "$0")/../javaws.log"
fec="${1#*\?fec=}"
{
	echo "open $1"
	echo "fec $fec"
	if [ -f "$fec/navigator.xml" ]; then cat "$fec/navigator.xml"; echo; else echo "no navigator file in $fec"; fi
} >> "$log"
