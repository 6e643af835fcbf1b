#!/usr/bin/env python3
"""Writes small ELF32 ARM core files (one PT_LOAD, one PT_NOTE) into this folder:
linux.core / linux-be.core hold a CORE NT_PRPSINFO-like note then an NT_FILE note;
qnx.core / qnx-be.core hold a QNX note of type 7 then a QNT_LINK_MAP (11) note.
Run: python3 make_cores.py"""
import os, struct

def note(e, name, ntype, desc):
    n = name.encode() + b'\0'
    pad = lambda b: b + b'\0' * (-len(b) % 4)
    return struct.pack(e + 'III', len(n), len(desc), ntype) + pad(n) + pad(desc)

def nt_file(e):  # count, page size, count * (start, end, page offset), file names
    maps = [(0x00010000, 0x00012000, 0, b'/usr/bin/app'), (0xb6f00000, 0xb6f80000, 3, b'/lib/libc.so.6')]
    d = struct.pack(e + 'II', len(maps), 0x1000)
    d += b''.join(struct.pack(e + 'III', s, t, o) for s, t, o, _ in maps)
    return d + b''.join(f + b'\0' for *_, f in maps)

def qnx_link_map(e):  # header (version, link map size, strtab size, 0, 4 reserved), r_debug, link maps, strtab
    strtab = b'app\0/tmp/app\0libc.so.5\0/proc/boot/libc.so.5\0'
    entries = [(0x01000000, 0, 4), (0xfe100000, 13, 23)]  # l_addr, l_name, l_path (strtab offsets)
    lm = struct.pack(e + '8I', *range(8))  # r_debug, skipped
    lm += b''.join(struct.pack(e + '8I', a, n, 0, 0, 0, 0, 0, p) for a, n, p in entries)
    return struct.pack(e + '8I', 1, len(lm), len(strtab), 0, 0, 0, 0, 0) + lm + strtab

def core(e, notes):
    data = b''.join(notes)
    ehdr = (b'\x7fELF\x01' + (b'\x01' if e == '<' else b'\x02') + b'\x01' + b'\0' * 9
            + struct.pack(e + 'HHIIIIIHHHHHH', 4, 40, 1, 0, 52, 0, 0, 52, 32, 2, 40, 0, 0))
    load = struct.pack(e + '8I', 1, 0, 0x10000, 0, 0, 0x2000, 5, 0x1000)
    pnote = struct.pack(e + '8I', 4, 116, 0, 0, len(data), 0, 0, 4)
    return ehdr + load + pnote + data

here = os.path.dirname(os.path.abspath(__file__))
for e, suffix in (('<', ''), ('>', '-be')):
    files = {'linux': [note(e, 'CORE', 3, b'app\0\0'), note(e, 'CORE', 0x46494c45, nt_file(e))],
             'qnx': [note(e, 'QNX', 7, b'\1\2\3\4'), note(e, 'QNX', 11, qnx_link_map(e))]}
    for k, notes in files.items():
        with open(os.path.join(here, k + suffix + '.core'), 'wb') as f:
            f.write(core(e, notes))
