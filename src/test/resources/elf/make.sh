#!/bin/sh
# Made once with Debian's gcc-arm-linux-gnueabihf; the outputs are committed.
set -e
cd "$(dirname "$0")"
CC=arm-linux-gnueabihf-gcc
$CC -g -O1 -c sample.c -o sample.o
$CC -mbig-endian -g -O1 -c sample.c -o sample-be.o
$CC -nostdlib -static -O1 -o sample.elf sample.c
$CC -fPIC -shared -nostdlib -O1 -o libsample.so sample.c
