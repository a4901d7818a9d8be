/*
 * Groups quizzes under a key with their Game; quizs starts as an empty list, and Quiz is an inner
 * class, so each Quiz needs an enclosing QuizGroup instance.
 */
package com.velbetix.ui.model;

import java.util.ArrayList;
import java.util.List;

public class QuizGroup {

	public String key;
	public Game game;
	public List<Quiz> quizs = new ArrayList<Quiz>();

	public class Quiz {
		public int quizType;
		public int[] userVoted;
		public String id;
		public String[] quizOptions;
		public boolean hasVoted;
		public String quizTitle;
		public float[] votingStatus;
		public int quizMaxCost;
		public float[] quizOdds;
		public int quizMinCost;

		public boolean isGamblingResult() {
			return quizType == 0;
		}
	}	
}
