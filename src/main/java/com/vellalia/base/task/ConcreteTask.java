package com.vellalia.base.task;

import com.vellalia.base.other.SuperUtil;

public class ConcreteTask implements ITask {
	private long period = 4000;
	private int times = 0;

	private int round= SuperUtil.getInstance().getRandomCrackInterval("BANNER_AD_1", 1, 2);
	private int runNumber=0;
	@Override
	public void run() {
		runNumber++;
		times++;
		// After 61 runs both counters restart and round is drawn again, so exactly the run where
		// runNumber equals round gets the 2-second period.
		if(times>60){
			times=0;
			runNumber=0;
			round= SuperUtil.getInstance().getRandomCrackInterval("BANNER_AD_1", 1, 2);
		}
		if(period == 2000){
			System.out.println("随机一两条每2秒执行一次");
		}else{
			System.out.println("固定每四秒执行一次");
		}

		if(round == runNumber){
			period = 2000;
		}else{
			period = 4000;
		}

	}

	@Override
	public long getPeriod() {
		return period;
	}

}
