#!/bin/sh
# More ELF32 inputs for the 002 node stack tests (outputs committed):
# dyn: ARM PIE linked to libc with a SysV .hash, .gnu.version, .gnu.version_r and a PHDR segment;
# rela.o: x32 relocatable with RELA sections (the ARM toolchain only emits REL).
set -e
cd "$(dirname "$0")"
printf 'int puts(const char *);\nvoid _start(void) { puts("hi"); for (;;); }\n' > dyn.c
arm-linux-gnueabihf-gcc -O1 -nostartfiles -Wl,--hash-style=sysv,--build-id=none,-z,norelro -s -o dyn dyn.c
rm dyn.c
printf '\t.text\n\t.globl f\nf:\n\tcall g\n\t.data\n\t.long g+4\n' | x86_64-linux-gnu-as --x32 -o rela.o
