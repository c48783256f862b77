/* Stand-in for overLIB (pop-up library): HTMLRenderer's page loads this file but calls none of its functions. */
