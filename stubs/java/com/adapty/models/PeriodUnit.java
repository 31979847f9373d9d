// Stand-in for Adapty's period unit: day, week, month, year.
package com.adapty.models;

public enum PeriodUnit { D, W, M, Y }
