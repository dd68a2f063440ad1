#!/bin/sh
# Builds the stand-in for the HySecurity vendor library (stubs/native/HySecurity.c) into
# target/native/libHySecurity.so with the machine's gcc. Run HySecurity with
# -Djava.library.path=target/native.
set -e
cd "$(dirname "$0")/../.."
JAVA_HOME=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
mkdir -p target/native
gcc -shared -fPIC -O2 -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" \
	-o target/native/libHySecurity.so stubs/native/HySecurity.c
