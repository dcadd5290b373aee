package com.torvirel.bluesense.s201.data;

public class DatabaseHelper {
}
