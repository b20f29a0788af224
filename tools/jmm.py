#!/usr/bin/env python3
"""Builds a .jmm presentation from its text source.

usage: tools/jmm.py src/main/jmm/Ctmanmobile.txt src/main/resources/Ctmanmobile.jmm

Source: '#' starts a comment line. 'format F' and
'header VERSION WIDTH HEIGHT BGCOLOR FLAGS NAME' come first; then 'section _FNT|_C|_S|_T|_V'
starts a section whose every other line is one entry, its strings separated by '|'
(spaces around them dropped, '\\n' is a line break).
"""
import struct
import sys

INDEX = {"_FNT": "_FNT_I", "_C": "_C_I", "_S": "_S_I", "_T": "_T_I", "_V": "_V_I"}


def utf(s):
    b = s.encode("utf-8")
    return struct.pack(">H", len(b)) + b


def build(lines):
    fmt, header, sections = 1, None, []
    for line in lines:
        line = line.strip()
        if not line or line.startswith("#"):
            continue
        word, _, rest = line.partition(" ")
        if word == "format":
            fmt = int(rest)
        elif word == "header":
            v, w, h, bg, flags, name = rest.split(None, 5)
            header = struct.pack(">bhhbi", int(v), int(w), int(h), int(bg), int(flags)) + utf(name)
        elif word == "section":
            sections.append((rest.strip(), []))
        else:
            sections[-1][1].append([f.strip().replace("\\n", "\n") for f in line.split("|")])
    body = b""
    for kind, entries in sections:
        data = b"".join(utf(INDEX[kind]) + b"".join(utf(s) for s in e) for e in entries) + utf("_EFP")
        body += utf(kind) + struct.pack(">i", len(data)) + data
    body += utf("_EOD")
    return struct.pack(">b", fmt) + header + struct.pack(">i", len(body)) + body


if __name__ == "__main__":
    with open(sys.argv[1], encoding="utf-8") as src:
        out = build(src)
    with open(sys.argv[2], "wb") as dst:
        dst.write(out)
