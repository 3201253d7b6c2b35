/*
 * Five plain values with no behaviour of their own.
 */
package com.zenbetro.rodziahabdulrahman;

/**
 * State of a load, save or expand task.
 */
public enum TaskState {
	PENDING, RUNNING, DONE, ERROR, CANCELLED
}
