package com.torvirel.bluesense.s201.config;

public class AppState {
}
