package com.torvirel.bluesense.s201.utils;

public class PacketParser {
}
