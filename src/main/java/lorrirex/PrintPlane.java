package lorrirex;

/** The printable copy of a window's text plane (only held as a field by the dialogue windows). */
public class PrintPlane {
}
