package com.welnovo.cw.response;

/**
 * Declares no fields and extends nothing, unlike the other response types here.
 */
public class ExpenseProjectResponse{
}
